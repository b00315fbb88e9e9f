/*
 * Mutable name and value holder whose public fields are assigned after empty construction.
 */
package unnamed;

public final class ParamPair {
    public String name;
    public String value;

    public ParamPair() {
    }
}
