/*
 * Stand-in server for runs and tests: a small working replacement of the company's server.
 * ApiError: an error answer, sent as a non-2xx status with
 * {"success":false,"error_code":code,"code":code,"message":...,"errors":[{"type":code,"message":...}]}
 * ("code" is the number when the error has one).
 * The codes are the names of the app's NetworkException.NetExcep constants.
 */
package cybezo.server;

public class ApiError extends RuntimeException {
    public final int status;
    public final String code;
    /** The numeric code the app reads for some validation errors (600003: the name is taken); 0 for none. */
    public final int number;

    public ApiError(int status, String code, String message) {
        this(status, code, message, 0);
    }

    ApiError(int status, String code, String message, int number) {
        super(message);
        this.status = status;
        this.code = code;
        this.number = number;
    }

    static ApiError notFound(String what) {
        return new ApiError(404, "resource_not_found", what + " not found");
    }

    static ApiError denied(String what) {
        return new ApiError(403, "action_permission_denied", "no permission to " + what);
    }

    static ApiError invalid(String message) {
        return new ApiError(400, "action_validation_error", message);
    }

    static ApiError nameTaken(String name) {
        return new ApiError(400, "action_validation_error", name + " exists", 600003);
    }
}
