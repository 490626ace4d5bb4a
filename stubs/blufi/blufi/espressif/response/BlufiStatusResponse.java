package blufi.espressif.response;

/**
 * Stand-in for the BluFi library's device status.
 */
public class BlufiStatusResponse {
    private int opMode;

    public int getOpMode() {
        return opMode;
    }

    public void setOpMode(int opMode) {
        this.opMode = opMode;
    }

    public String generateValidInfo() {
        return "opMode: " + opMode;
    }
}
