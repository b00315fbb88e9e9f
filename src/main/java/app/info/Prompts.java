package app.info;

/**
 * Texts shown to the user in more than one screen.
 */
public final class Prompts {
    /** shown after a new account's number and password */
    public static String accountNotice = "请牢记您的帐号和密码，换手机或重装软件后可用它登录。";
}
