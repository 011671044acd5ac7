/*
 * Fixed text values for a return outcome: NotUsed, Success or Failure.
 */
package in.gov.valberio.dm.xml;

public interface IReturnValueCode {

    public final static String NOT_USED = "NotUsed";
    public final static String SUCCESS = "Success";
    public final static String FAILURE = "Failure";
}
