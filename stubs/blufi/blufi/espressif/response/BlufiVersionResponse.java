package blufi.espressif.response;

/**
 * Stand-in for the BluFi library's version reply.
 */
public class BlufiVersionResponse {
}
