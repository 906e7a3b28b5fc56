package app.dormefen.ang.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * One stored server: its remarks and the outbound the core connects with. Stored as JSON
 * (Gson) under its guid.
 */
public class ServerConfig {

    /**
     * Kotlin-style companion: the factory of configs.
     */
    public static final Companion Companion = new Companion();

    private String remarks = "";
    private final V2rayConfig.OutboundBean outboundBean;

    private ServerConfig(V2rayConfig.OutboundBean outboundBean) {
        this.outboundBean = outboundBean;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public V2rayConfig.OutboundBean getOutboundBean() {
        return outboundBean;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * A config of the given kind with one empty servers entry and tcp stream settings, ready
         * for the caller to fill in.
         */
        public ServerConfig create(EConfigType configType) {
            List<V2rayConfig.OutboundBean.OutSettingsBean.ServersBean> servers = new ArrayList<>();
            servers.add(new V2rayConfig.OutboundBean.OutSettingsBean.ServersBean());
            V2rayConfig.OutboundBean outbound = new V2rayConfig.OutboundBean("proxy", configType.getProtocolName(),
                    new V2rayConfig.OutboundBean.OutSettingsBean(servers),
                    new V2rayConfig.OutboundBean.StreamSettingsBean());
            return new ServerConfig(outbound);
        }
    }
}
