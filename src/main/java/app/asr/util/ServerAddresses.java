/*
 * Holds the scoring server addresses for two environments, the default one and cn, as static
 * state: a current address and a list of backup IP addresses for each, filled by the static
 * initializer. When the system property named by LOCAL_PROPERTY holds "host:port", getAddress,
 * pickBackupAddress, backupPort and host, and the host pickers built on host, return that setting
 * instead. switchToBackup moves the default environment to a randomly chosen backup and removes it
 * from the list; resetAddresses refills the default list. Nothing here is synchronized.
 */
package app.asr.util;

import java.util.ArrayList;
import java.util.Random;

public class ServerAddresses {

    public static final int httpPort = 80;
    private static final String evalHost = "eval.score.example";
    private static final String evalHostIp = "203.0.113.10";
    private static final String evalBackupIp = "203.0.113.11";
    private static final String eduBjHost = "edubj.score.example";
    private static final String eduShHost = "edush.score.example";
    private static final int evalPort = 8085;
    private static final String[] eduHosts = {eduBjHost, eduShHost};

    private final static int cnEvalPort = 18085;
    public static final int cnHttpPort = 80;
    private static final String cnEvalHost = "cn-eval.score.example";
    private static final String cnEvalHostIp = "203.0.113.12";
    private static final String cnEvalBackupIp = "203.0.113.13";

    private static final String cnEduBjHost = "cn-edubj.score.example";
    private static final String cnEduShHost = "cn-edush.score.example";
    private static final String[] cnEduHosts = {cnEduShHost, cnEduBjHost};

    private static Address currentAddress;
    /**
     * resetAddresses appends the two IPs without clearing the list, so entries can repeat after a
     * reset.
     */
    private static ArrayList<Address> backupAddresses = new ArrayList<>(6);

    private static Address currentCnAddress;
    private static ArrayList<Address> cnBackupAddresses = new ArrayList<>(3);


    private static Random random;

    static {

        initEvalAddresses();
        initCnAddresses();
        random = new Random();
    }

    /** System property "host:port" that points every scoring address at this machine. */
    public static final String LOCAL_PROPERTY = "garvevel.speech.host";

    /**
     * Read from the property on every call. Splits at the last colon, so "localhost:9000" gives
     * host localhost and port 9000; a value without a colon makes substring throw, and a
     * non-numeric port throws NumberFormatException.
     */
    private static Address local() {
        String value = System.getProperty(LOCAL_PROPERTY);
        if (value == null || value.isEmpty()) return null;
        int colon = value.lastIndexOf(':');
        return new Address(value.substring(0, colon), Integer.parseInt(value.substring(colon + 1)));
    }

    /** The named host, or this machine's server when the setting is on. */
    public static String host(String named) {
        Address local = local();
        // With the setting on this returns the whole "host:port" text, not only the host.
        return local != null ? local.toString() : named;
    }

    /** Port of the backup addresses, which take the http port. */
    public static int backupPort(boolean cn) {
        Address local = local();
        // With the setting on this is its port, for example 9000; otherwise both environments give
        // 80.
        return local != null ? local.port : cn ? cnHttpPort : httpPort;
    }

    public static Address getAddress(boolean cn) {
        if (local() != null)
            return local();
        if (cn)
            return currentCnAddress;
        else
            return currentAddress;
    }

    public static Address createEvalAddress() {
        return new Address(evalHost, evalPort);
    }

    public static Address createCnEvalAddress() {
        return new Address(cnEvalHost, cnEvalPort);
    }


    public static boolean switchToBackup() {
        if (backupAddresses.size() > 0) {
            // With two backups the first call moves to one and leaves one, the second takes the
            // last, and later calls return false and keep the current address.
            int randomIndex = random.nextInt(backupAddresses.size());
            currentAddress = backupAddresses.get(randomIndex);
            backupAddresses.remove(randomIndex);
            return true;
        }
        return false;
    }

    /**
     * index must be 0 or 1; the arrays list their two hosts in different orders, eduBjHost first
     * for the default environment and cnEduShHost first for cn.
     */
    public static String getHost(int index, boolean cnEnv) {
        if (cnEnv)
            return host(cnEduHosts[index]);
        else
            return host(eduHosts[index]);

    }

    public static String pickRandomHost(boolean cnEnv) {
        if (cnEnv)
            return host(cnEduHosts[random.nextInt(cnEduHosts.length)]);
        else
            return host(eduHosts[random.nextInt(eduHosts.length)]);

    }

    public static Address pickBackupAddress(String masterHost, boolean cnEnv) {
        if (local() != null)
            return local();
        if (cnEnv) {
            // Redraws until the picked host differs from masterHost, compared after trimming, so
            // the loop ends only if at least one backup has a different host.
            int index = random.nextInt(cnBackupAddresses.size());
            if (masterHost != null) {
                while (true) {
                    BufferedLogger.instance.debug("BackupAddress", "try " + cnBackupAddresses.get(index).host + " with " + masterHost);
                    if (cnBackupAddresses.get(index).host.trim().equals(masterHost.trim())) {
                        index = random.nextInt(cnBackupAddresses.size());
                    } else {
                        break;
                    }
                }
            }

            return cnBackupAddresses.get(index);
        } else {
            // switchToBackup can empty this list, after which nextInt throws
            // IllegalArgumentException.
            int index = random.nextInt(backupAddresses.size());
            if (masterHost != null) {
                while (true) {
                    BufferedLogger.instance.debug("BackupAddress", "try " + backupAddresses.get(index).host + " with " + masterHost);
                    if (backupAddresses.get(index).host.trim().equals(masterHost.trim())) {
                        index = random.nextInt(backupAddresses.size());
                    } else {
                        break;
                    }
                }
            }

            return backupAddresses.get(index);
        }
    }

    /**
     * Resets only the default environment: currentAddress goes back to the host name and the two
     * IPs are added again; the cn lists are untouched.
     */
    public static void resetAddresses() {
        initEvalAddresses();
    }

    private static void initEvalAddresses() {

        backupAddresses.add(new Address(evalHostIp, evalPort));
        backupAddresses.add(new Address(evalBackupIp, evalPort));
        currentAddress = createEvalAddress();
    }

    private static void initCnAddresses() {
        cnBackupAddresses.add(new Address(cnEvalHostIp, cnEvalPort));
        cnBackupAddresses.add(new Address(cnEvalBackupIp, cnEvalPort));
        currentCnAddress = createCnEvalAddress();
    }


    public static class Address {
        public String host;
        public int    port;

        public Address(String host, int port) {
            this.host = host;
            this.port = port;
        }

        public String toString() {
            return host + ":" + port;
        }
    }

    /**
     * The default environment gives httpPort (80), not evalPort, while cn gives cnEvalPort 18085;
     * the local setting is ignored here.
     */
    public static int getPort(boolean cnEnv) {
        if (cnEnv)
            return cnEvalPort;
        else
            return httpPort;
    }
}
