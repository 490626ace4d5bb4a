package blufi.espressif.response;

/**
 * Stand-in for the BluFi library's Wi-Fi scan entry.
 */
public class BlufiScanResult {
}
