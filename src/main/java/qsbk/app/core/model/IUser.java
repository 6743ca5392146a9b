/*
 * Display and identity accessors shared by user types such as User.
 */
package qsbk.app.core.model;

public interface IUser {
    String getName();

    String getAvatar();

    long getOriginId();

    long getOrigin();
}
