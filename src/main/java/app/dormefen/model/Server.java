package app.dormefen.model;

/**
 * One entry of the server list that the init call returns as nodesArray. The display string and
 * the flag image URL are the node name and flag under the names the newer screens use.
 */
public class Server {
    private int nodeID;
    private String nodeName;
    private String nodeFlag;
    private int listPlaceNumber;

    public int getNodeID() {
        return nodeID;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getNodeFlag() {
        return nodeFlag;
    }

    public int getListPlaceNumber() {
        return listPlaceNumber;
    }

    public String getDisplayString() {
        return nodeName;
    }

    public String getFlagImageUrl() {
        return nodeFlag;
    }
}
