/* Stand-in for the METAR FTP server tgftp.nws.noaa.gov: anonymous, read-only FTP (Apache FtpServer) over the decoded observation files. */
package com.welvanor.stubs;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.AnonymousAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;

/**
 * Serves the folder tgftp.nws.noaa.gov/ of the data folder on port 21 (passive data ports
 * 30000-30019), so a station's text is at data/observations/metar/decoded/STATION.TXT.
 */
public class MetarFtpStub {

    private static final String ROOT = "tgftp.nws.noaa.gov";

    /**
     * Sets the latest decoded observation of a station, as the text the server hands out, e.g.
     * "DENVER INTERNATIONAL AIRPORT, CO, United States (KDEN) ...\nob: KDEN 181453Z ...".
     */
    public static void addObservation(String stationId, String decodedText) throws IOException {
        StubServers.write(new File(StubServers.dir(ROOT + "/data/observations/metar/decoded"), stationId + ".TXT"), decodedText);
    }

    static Runnable start() throws FtpException {
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassivePorts("30000-30019");
        data.setPassiveAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(new AnonymousOnly());
        final FtpServer server = factory.createServer();
        server.start();
        return server::stop;
    }

    /**
     * Knows only the anonymous user, whose home is the current data folder's FTP root and who may
     * only read.
     */
    private static class AnonymousOnly implements UserManager {

        @Override
        public User getUserByName(String name) {
            if (!ANONYMOUS.equals(name)) {
                return null;
            }
            BaseUser user = new BaseUser();
            user.setName(ANONYMOUS);
            user.setHomeDirectory(StubServers.dir(ROOT).getAbsolutePath());
            user.setAuthorities(Collections.<Authority>singletonList(new ConcurrentLoginPermission(0, 0)));
            return user;
        }

        @Override
        public User authenticate(Authentication authentication) throws AuthenticationFailedException {
            if (!(authentication instanceof AnonymousAuthentication)) {
                throw new AuthenticationFailedException("Only anonymous login");
            }
            return getUserByName(ANONYMOUS);
        }

        @Override
        public String[] getAllUserNames() {
            return new String[] {ANONYMOUS};
        }

        @Override
        public boolean doesExist(String name) {
            return ANONYMOUS.equals(name);
        }

        @Override
        public void delete(String name) throws FtpException {
            throw new FtpException("Read-only");
        }

        @Override
        public void save(User user) throws FtpException {
            throw new FtpException("Read-only");
        }

        @Override
        public String getAdminName() {
            return "admin";
        }

        @Override
        public boolean isAdmin(String name) {
            return false;
        }
    }
}
