/*
 * Gson model of the bootstrap response that points to the full configuration and carries the
 * Android upgrade texts and versions. No SerializedName renames anything, so each field name,
 * spelling included, must match its JSON key exactly.
 */
package com.eltevo.saas.http.obj;

/**
 * 配置服务（setting.properties的config.address）返回的JSON，由Gson解析：
 * {"client":{"android":{"greaterThenVersion":"1.0.0","mustUpgradeText":{"title":"...","message":"..."},
 *   "lastestVersion":"3.0.1","upgradeText":{"title":"...","message":"..."},"downloadLastesUrl":"http://.../x.apk"}},
 *  "debugger":false,"versionInt":1,"configURI":"http://.../config"}
 */
public class ConfigUrlInfo {
    private ClientBean client;
    /**
     * Reads as false when the key is absent.
     */
    private boolean debugger;
    private int versionInt;
    /**
     * Address of the JSON that is parsed into Config.
     */
    private String configURI;

    public ClientBean getClient() {
        return client;
    }

    public boolean isDebugger() {
        return debugger;
    }

    public int getVersionInt() {
        return versionInt;
    }

    public String getConfigURI() {
        return configURI;
    }

    public static class ClientBean {
        private AndroidBean android;

        public AndroidBean getAndroid() {
            return android;
        }

        public static class AndroidBean {
            /**
             * Version kept as text such as '1.0.0', so any comparison must split on dots; compared
             * as plain strings, '1.10.0' sorts before '1.9.0'.
             */
            private String greaterThenVersion;
            /**
             * mustUpgradeText and upgradeText share UpgradeTextBean, each holding one title and
             * one message.
             */
            private UpgradeTextBean mustUpgradeText;
            private String lastestVersion;
            private UpgradeTextBean upgradeText;
            /**
             * Absolute download address taken as sent; it is not joined to any base here.
             */
            private String downloadLastesUrl;

            public String getGreaterThenVersion() {
                return greaterThenVersion;
            }

            public UpgradeTextBean getMustUpgradeText() {
                return mustUpgradeText;
            }

            public String getLastestVersion() {
                return lastestVersion;
            }

            public UpgradeTextBean getUpgradeText() {
                return upgradeText;
            }

            public String getDownloadLastesUrl() {
                return downloadLastesUrl;
            }

            public static class UpgradeTextBean {
                private String title;
                private String message;

                public String getTitle() {
                    return title;
                }

                public String getMessage() {
                    return message;
                }
            }
        }
    }
}
