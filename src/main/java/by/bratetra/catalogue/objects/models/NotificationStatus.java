/*
 * Holds a token, a news id and a status as package-private fields, set by the constructor.
 */
package by.bratetra.catalogue.objects.models;

public class NotificationStatus {

    int news_id, status;
    String token;

    public NotificationStatus(String token, int news_id, int status) {
        this.news_id = news_id;
        this.token = token;
        this.status = status;
    }

}
