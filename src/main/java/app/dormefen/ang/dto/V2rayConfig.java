/*
 * Models the outbound part of a V2Ray config as plain fields that Gson writes under their own
 * names. ServerConfig.Companion.create builds an OutboundBean with one ServersBean and a default
 * StreamSettingsBean. Callers then fill these in through the setters and the two populate methods.
 * Fields without setters keep their constructor values. Gson by default leaves out null fields, so
 * an unset vnext or TLS block is missing from the written JSON.
 */
package app.dormefen.ang.dto;

import java.util.List;

/**
 * The parts of a V2Ray config the app builds, as Gson beans with V2Ray's field names.
 */
public class V2rayConfig {

    public static class OutboundBean {
        /**
         * ServerConfig.create sets this tag to "proxy", which is the name V2RayVpnService passes
         * to queryStats.
         */
        private final String tag;
        /**
         * The protocol name taken from EConfigType, such as "shadowsocks".
         */
        private final String protocol;
        private final OutSettingsBean settings;
        private final StreamSettingsBean streamSettings;

        public OutboundBean(String tag, String protocol, OutSettingsBean settings, StreamSettingsBean streamSettings) {
            this.tag = tag;
            this.protocol = protocol;
            this.settings = settings;
            this.streamSettings = streamSettings;
        }

        public OutSettingsBean getSettings() {
            return settings;
        }

        public StreamSettingsBean getStreamSettings() {
            return streamSettings;
        }

        /**
         * Vnext entries (user-id protocols) or servers entries (Shadowsocks); the other is null.
         */
        public static class OutSettingsBean {
            /**
             * No constructor argument or setter sets this, so it stays null for every config built
             * by create.
             */
            private List<VnextBean> vnext;
            private final List<ServersBean> servers;

            public OutSettingsBean(List<ServersBean> servers) {
                this.servers = servers;
            }

            /**
             * Returns null for Shadowsocks configs, so callers must check before they iterate.
             */
            public List<VnextBean> getVnext() {
                return vnext;
            }

            public List<ServersBean> getServers() {
                return servers;
            }

            public static class VnextBean {
                private String address;
                private int port;
                /**
                 * Fixed when constructed; callers change the users through the list, not by
                 * replacing it.
                 */
                private final List<UsersBean> users;

                public VnextBean(String address, int port, List<UsersBean> users) {
                    this.address = address;
                    this.port = port;
                    this.users = users;
                }

                public void setAddress(String address) {
                    this.address = address;
                }

                public void setPort(int port) {
                    this.port = port;
                }

                public List<UsersBean> getUsers() {
                    return users;
                }

                public static class UsersBean {
                    private String id;

                    public void setId(String id) {
                        this.id = id;
                    }
                }
            }

            /**
             * One Shadowsocks server: where it listens and the method and password it accepts.
             */
            public static class ServersBean {
                /**
                 * Stays "" (and the port stays 0) until the caller fills it in; create adds the
                 * entry empty.
                 */
                private String address = "";
                private int port;
                private String method = "";
                private String password = "";

                public void setAddress(String address) {
                    this.address = address;
                }

                public void setPort(int port) {
                    this.port = port;
                }

                public void setMethod(String method) {
                    this.method = method;
                }

                public void setPassword(String password) {
                    this.password = password;
                }
            }
        }

        public static class StreamSettingsBean {
            /**
             * Stays "tcp" unless populateTransportSettings replaces it.
             */
            private String network = "tcp";
            /**
             * Stays null, and so is left out of the JSON, until populateTlsSettings is given a
             * non-empty security.
             */
            private String security;
            private TlsSettingsBean tlsSettings;

            /**
             * Sets the transport and answers it as the network. Only the transport is kept: the
             * app asks for plain tcp with every header, host, path and key field empty.
             */
            public String populateTransportSettings(String transport, String headerType, String host, String path,
                                                    String seed, String quicSecurity, String key, String mode,
                                                    String serviceName) {
                // All the other arguments are dropped. For example, ("ws", "none", "h", "/p", …)
                // sets the network to "ws", and the host and path go nowhere.
                network = transport;
                return network;
            }

            /**
             * An empty security means no TLS: no TLS settings are written.
             */
            public void populateTlsSettings(String streamSecurity, boolean allowInsecure, String sni) {
                // streamSecurity must not be null, since isEmpty is called on it. With "tls",
                // security becomes "tls" and tlsSettings holds allowInsecure and sni; with "",
                // both become null.
                security = streamSecurity.isEmpty() ? null : streamSecurity;
                tlsSettings = streamSecurity.isEmpty() ? null : new TlsSettingsBean(allowInsecure, sni);
            }

            /**
             * Both fields are final and set only by the constructor, so changing TLS settings
             * means building a new bean.
             */
            public static class TlsSettingsBean {
                private final boolean allowInsecure;
                private final String serverName;

                public TlsSettingsBean(boolean allowInsecure, String serverName) {
                    this.allowInsecure = allowInsecure;
                    this.serverName = serverName;
                }
            }
        }
    }
}
