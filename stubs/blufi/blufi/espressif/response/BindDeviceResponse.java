package blufi.espressif.response;

/**
 * Stand-in for the robot's bind reply, read from JSON: {"state":1,"sn":"..."}.
 */
public class BindDeviceResponse {
    private int state;
    private String sn;

    public int getState() {
        return state;
    }

    public String getSn() {
        return sn;
    }
}
