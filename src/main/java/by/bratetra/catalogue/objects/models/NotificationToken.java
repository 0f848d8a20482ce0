/*
 * Pairs a token string with a coordinates string, both set by the constructor.
 */
package by.bratetra.catalogue.objects.models;

public class NotificationToken {

    String token;
    String coordinates;

    public NotificationToken(String token, String coordinates) {
        this.token = token;
        this.coordinates = coordinates;
    }
}
