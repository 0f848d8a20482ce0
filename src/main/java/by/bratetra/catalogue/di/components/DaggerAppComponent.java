/*
 * Implements AppComponent with inject methods that do nothing to their targets: each passes the
 * target to Dagger's no-op members injector, so no listed class gets fields from this component.
 * Builder carries no modules or state, and create() does the same as builder().build(), returning
 * a new component on every call.
 */
package by.bratetra.catalogue.di.components;

import by.bratetra.catalogue.data.DataManagerHolder;
import by.bratetra.catalogue.mvp.BaseFragment;
import by.bratetra.catalogue.mvp.CertificatesActivityPresenter;
import by.bratetra.catalogue.services.DownloadService;
import by.bratetra.catalogue.ui.common.BaseActivity;

import dagger.internal.MembersInjectors;

public final class DaggerAppComponent implements AppComponent {
  private DaggerAppComponent(Builder builder) {  }
  public static AppComponent create() {
    return builder().build();
  }
  public static Builder builder() {
    return new Builder();
  }
  /**
   * There are two overloads for two different BaseActivity classes, one from ui.common and one
   * from mvp; the argument's static type picks which one runs.
   */
  @Override
  public void inject(BaseActivity baseActivity) {
        MembersInjectors.<BaseActivity>noOp().injectMembers(baseActivity);
  }
  @Override
  public void inject(by.bratetra.catalogue.mvp.BaseActivity baseActivity) {
        MembersInjectors.<by.bratetra.catalogue.mvp.BaseActivity>noOp().injectMembers(baseActivity);
  }

  @Override
  public void inject(BaseFragment baseFragment) {
        MembersInjectors.<BaseFragment>noOp().injectMembers(baseFragment);
  }

  @Override
  public void inject(CertificatesActivityPresenter certificatesActivityPresenter) {
        MembersInjectors.<CertificatesActivityPresenter>noOp().injectMembers(certificatesActivityPresenter);
  }

  @Override
  public void inject(DownloadService downloadService) {
        MembersInjectors.<DownloadService>noOp().injectMembers(downloadService);
  }

  @Override
  public void inject(DataManagerHolder dataManager) {
        MembersInjectors.<DataManagerHolder>noOp().injectMembers(dataManager);
  }

  /**
   * Holds no configuration; its private constructor means instances come only from
   * DaggerAppComponent.builder().
   */
  public static final class Builder {
    private Builder() {
    }
    public AppComponent build() {
      return new DaggerAppComponent(this);
    }
  }	
}
