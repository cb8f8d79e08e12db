/*
 * Gives the workflow code one shared JDBC connection and the mail settings, both read from the
 * workflow.properties resource. getSettings loads the properties on first use and caches them.
 * getConnection opens the connection from their db.url, db.user and db.password keys and then
 * hands the same Connection to every caller. prepare binds parameters in order for executeQuery
 * and executeUpdate, and sendMail builds its Session from the same properties.
 */
package com.altanor.wf;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

public class WorkFlowConnection {

    /**
     * Set on the first getSettings call and kept from then on, so the resource is read once even
     * if that read failed.
     */
    private static Properties settings;
    /**
     * Static, so every WorkFlowConnection instance shares it; the synchronized getter keeps two
     * threads from opening two connections.
     */
    private static Connection connection;

    private static synchronized Properties getSettings() {
        if (settings == null) {
            Properties props = new Properties();
            try (InputStream in = WorkFlowConnection.class.getResourceAsStream("/workflow.properties")) {
                props.load(in);
            } catch (Exception ex) {
                // If the resource can't be opened or read, the exception is only printed and the
                // empty Properties is cached, so the db and mail keys later come back null.
                System.out.println("workflow.properties not loaded : " + ex);
            }
            settings = props;
        }
        return settings;
    }

    private static synchronized Connection getConnection() throws SQLException {
        if (connection == null) {
            Properties props = getSettings();
            connection = DriverManager.getConnection(props.getProperty("db.url"), props.getProperty("db.user"), props.getProperty("db.password"));
        }
        return connection;
    }

    // params fill the query's '?' in order
    private PreparedStatement prepare(String query, Object... params) throws SQLException {
        PreparedStatement statement = getConnection().prepareStatement(query);
        for (int i = 0; i < params.length; i++) {
            // JDBC parameters start at 1, so params[0] fills the first '?'; with no params the
            // query runs as written.
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    // the statement stays open: the caller reads the ResultSet after this returns
    public ResultSet executeQuery(String query, Object... params) throws SQLException {
        return prepare(query, params).executeQuery();
    }

    public int executeUpdate(String query, Object... params) throws SQLException {
        try (PreparedStatement statement = prepare(query, params)) {
            // The statement is closed on return, unlike executeQuery's, because the row count is
            // all the caller gets.
            return statement.executeUpdate();
        }
    }

    // recipient and cc are lists separated by ';', cc may be null
    public void sendMail(String sender, String cc, String recipient, String subject, String text, String html) {
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(getSettings()));
            message.setFrom(new InternetAddress(sender));
            // ';' becomes ',' so InternetAddress.parse reads a list: "a@x;b@x" gives two TO
            // addresses.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient.replace(';', ',')));
            if (cc != null) {
                message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc.replace(';', ',')));
            }
            message.setSubject(subject);

            MimeBodyPart textPart = new MimeBodyPart();
            textPart.setText(text, "UTF-8");
            MimeBodyPart htmlPart = new MimeBodyPart();
            htmlPart.setContent(html, "text/html; charset=UTF-8");
            // In an "alternative" multipart the plainest part comes first, so clients that show
            // HTML use the second part and others fall back to the text.
            MimeMultipart body = new MimeMultipart("alternative", textPart, htmlPart);
            message.setContent(body);

            Transport.send(message);
            System.out.println("mail sent to " + recipient + " : " + subject);
        } catch (Exception ex) {
            // Any failure, from a bad address to the SMTP send, is printed here; the caller gets
            // no exception and no result.
            System.out.println("mail to " + recipient + " failed : " + ex);
        }
    }
}
