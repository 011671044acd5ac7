/*
 * Fixed text codes that name why a request failed, plus Success.
 */
package in.gov.valberio.dm.xml;

public interface IFailureReasonCode {

    /**
     * Interface fields are implicitly public static final, and as compile-time constants their
     * text is inlined into any code that reads them, so changing one means recompiling that code.
     */
    public final static String SUCCESS = "Success";
    public final static String INTERNAL_ERROR = "InternalError_Unknown";
    public final static String ABORTED = "Aborted";
    public final static String INVREQ_XML_ERROR = "InvalidRequest_XMLError";
    public final static String INVREQ_PARAM_VALUE_INVALID = "InvalidRequest_ParameterValueInvalid";
    public final static String INVREQ_IN_CAPTURE = "InvalidRequest_CaptureAlreadyInProgress";
    public final static String INVREQ_NOT_IN_CAPTURE = "InvalidRequest_CaptureNotInProgress";
    public final static String INACCESSIBLE_BIODATA = "UnexpectedError_UnableToAccessBiometricData";
    public final static String CANNOT_PERFORM_REQ = "UnableToPerformRequest";
}
