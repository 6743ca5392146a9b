package qsbk.app.core.model;

import java.util.List;

/**
 * The stored sign-ins.
 */
public class LoginResponse {

    public List<LoginData> feeds;
}
