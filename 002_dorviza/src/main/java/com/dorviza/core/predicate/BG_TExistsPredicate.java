package com.dorviza.core.predicate;

import com.barco.bg.core.server.bgtypes.BG_EHRSyntaxError;
import com.barco.bg.core.server.bgtypes.BG_IInputStream;
import com.barco.bg.core.server.bgtypes.BG_IOutputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableOutputStream;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;

/**
 * the collection operator defines how to apply the predicate
 * to a collection of object
 */
public class BG_TExistsPredicate implements BG_IPredicate {
    /** the operator defining how to apply the predicate to the collection */
    private Operator mOperator;
    /** the collection name */
    private String mCollection;
    /** the inner pred to apply to the collection */
    private BG_IPredicate mPredicate;

    /**
     * the operator defines how to apply the inner predicate to the collection
     */
    public enum Operator {
        /** any members meet pred (for empty this means false) */
        EXISTS,
        /** no members meet pred (for empty this means true) */
        NOT_EXISTS
    }

    /**
     * default constructor used ONLY by serialization code.
     * Otherwise call the constructor that takes the operator collection and predicate
     */
    public BG_TExistsPredicate() {
    }

    /**
     * constructor.
     *
     * @param op_p the collection operator
     * @param coll_p the collection to apply on
     * @param pred_p the predicate to evaluate each member of the collection against
     */
    public BG_TExistsPredicate(Operator op_p, String coll_p, BG_IPredicate pred_p) {
        // Nothing is checked for null. BG_Pack calls mOperator.name(), so a null operator fails
        // only when serialised.
        mOperator = op_p;
        mCollection = coll_p;
        mPredicate = pred_p;
    }

    /**
     * Get the collection operator
     *
     * @return Value of mOperator.
     */
    public Operator getOperator() {
        return mOperator;
    }

    /**
     * Get the predicate to apply to the collection
     *
     * @return Value of mPredicate.
     */
    public BG_IPredicate getPredicate() {
        return mPredicate;
    }

    /**
     * Get the name of the collection
     *
     * @return Value of mCollection.
     */
    public String getCollection() {
        return mCollection;
    }

    /**
     * The with methods return a new instance and leave this one unchanged. The inner predicate
     * object is shared, not copied.
     */
    public BG_TExistsPredicate withOperator(Operator operator) {
        return new BG_TExistsPredicate(operator, mCollection, mPredicate);
    }

    public BG_TExistsPredicate withCollection(String collection) {
        return new BG_TExistsPredicate(mOperator, collection, mPredicate);
    }

    public BG_TExistsPredicate withPredicate(BG_IPredicate predicate) {
        return new BG_TExistsPredicate(mOperator, mCollection, predicate);
    }

    /////////////////////////////////////////
    // start binary serialization methods

    public void BG_Pack(BG_IOutputStream out) throws IOException {
        // The order is operator name, collection, then the predicate framed by the any prefix and
        // postfix. BG_UnPack reads in the same order.
        out.WriteObject(mOperator.name());
        out.WriteObject(mCollection);
        out.WriteBG_TAnyPrefix(mPredicate);
        out.WriteObject(mPredicate);
        out.WriteBG_TAnyPostfix();
    }

    public void BG_UnPack(BG_IInputStream in) throws IOException {
        // valueOf throws IllegalArgumentException for a name that is neither EXISTS nor
        // NOT_EXISTS.
        mOperator = Operator.valueOf((String)in.ReadObject());
        mCollection = (String)in.ReadObject();
        mPredicate = (BG_IPredicate)in.ReadObject();
    }

    // start human readable serialization methods

    public void BG_WriteTo(PrintWriter out) throws IOException {
        BG_THumanReadableOutputStream hros = new BG_THumanReadableOutputStream(out);

        // The nested form starts on a new line one indent level deeper. The indent is decremented
        // at the end so the enclosing output resumes at its own level.
        hros.WriteRawln("");
        hros.IncrementIndent();
        hros.WriteRaw(hros.IndentString());
        hros.WriteObject(mOperator.name());
        hros.WriteRaw(hros.IndentString());
        hros.WriteObject(mCollection);
        hros.WriteRaw(hros.IndentString());
        hros.WriteObject(mPredicate);
        hros.DecrementIndent();
    }

    public void BG_ReadFrom(StreamTokenizer in) throws IOException, BG_EHRSyntaxError {
        BG_THumanReadableInputStream hris = new BG_THumanReadableInputStream(in);

        // The read order matches BG_WriteTo: operator, collection, predicate.
        mOperator = Operator.valueOf((String)hris.ReadObject());
        mCollection = (String)hris.ReadObject();
        mPredicate = (BG_IPredicate)hris.ReadObject();
    }
}
