package app.dormefen.ang.dto;

/**
 * The kinds of server config; each names the outbound protocol the core speaks for it.
 */
public enum EConfigType {
    SHADOWSOCKS("shadowsocks");

    private final String protocolName;

    EConfigType(String protocolName) {
        this.protocolName = protocolName;
    }

    public String getProtocolName() {
        return protocolName;
    }
}
