package qsbk.app.core.model;

/**
 * A stored sign-in: the user and its token. Two are the same sign-in when their users are.
 */
public class LoginData {

    public User user;
    public String token;

    public LoginData() {
    }

    public LoginData(User user, String token) {
        this.user = user;
        this.token = token;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LoginData)) {
            return false;
        }
        LoginData other = (LoginData) o;
        return user == null ? other.user == null : user.equals(other.user);
    }

    @Override
    public int hashCode() {
        return user == null ? 0 : user.hashCode();
    }
}
