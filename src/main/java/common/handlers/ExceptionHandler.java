/*
 * Reports an error on several channels in one call: each Handle overload logs it, then emails a
 * long form and posts a shorter form to Slack. The helpers are built once in the constructor from
 * the same application name, logger and flags. Each send is wrapped so that a failing channel is
 * only logged and never reaches the caller.
 */
package common.handlers;

import common.helpers.MailHelper;
import common.helpers.SlackHelper;
import common.helpers.TelegramHelper;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;

public class ExceptionHandler {
    private TelegramHelper telegramHelper;
    private SlackHelper slackHelper;
    private MailHelper mailHelper;
    private String appName;
    private Logger logger;
    private Boolean isTestApplication;
    private Boolean isDooh;

    public ExceptionHandler(String appName, Logger logger, Boolean isTestApplication, Boolean isDooh)
    {
        this.appName =  appName;
        this.logger = logger;
        this.isTestApplication = isTestApplication;
        this.isDooh = isDooh;
        this.telegramHelper = new TelegramHelper(this.appName, this.logger);
        this.slackHelper = new SlackHelper(this.appName, this.logger, isTestApplication);
        this.mailHelper = new MailHelper(isTestApplication, isDooh);
    }

    /**
     * The email body carries the full stack trace, while Slack gets only the exception's string
     * form and message, which keeps the chat post short.
     */
    public void Handle(String message, Throwable e){
        this.logger.error(message, e);
        SendMailWithErrorMessage(message + "\r\n" + e.toString() + "\r\n" + ExceptionUtils.getStackTrace(e));
        SendSlackMessage(message + "\r\n" + e.toString() + "\r\n" + e.getMessage());
    }

    /**
     * When the exception has no message, Slack falls back to toString, so it is never sent a null
     * message.
     */
    public void Handle(Throwable e){
        this.logger.error(e);
        this.logger.error(ExceptionUtils.getStackTrace(e));
        SendMailWithErrorMessage(ExceptionUtils.getStackTrace(e));
        SendSlackMessage(e.getMessage() != null ? e.getMessage() : e.toString());
    }

    public void Handle(String message){
        this.logger.error(message);
        SendMailWithErrorMessage(message);
        SendSlackMessage(message);
    }

    /**
     * Catches Throwable so a mail failure is only logged and the Slack send that follows in Handle
     * still runs.
     */
    private void SendMailWithErrorMessage(String message){
        try
        {
            this.mailHelper.sendMail(appName, message);
        }
        catch (Throwable ex)
        {
            this.logger.error(ex);
        }
    }

    private void SendTelegramMessage(String message){
        try
        {
            this.telegramHelper.SendMessage(message);
        }
        catch (Throwable ex)
        {
            this.logger.error(ex);
        }
    }

    private void SendSlackMessage(String message){
        try
        {
            this.slackHelper.sendMessage(message);
        }
        catch (Throwable ex)
        {
            this.logger.error(ex);
        }
    }
}
