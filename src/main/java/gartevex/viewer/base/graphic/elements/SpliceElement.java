/*
 * Holds the per-splice statistics that a splice graphic can show as a label, and turns the one
 * selected for display into text. The label choice is static, so showValue switches the label of
 * every element at once, and getFormattedVisibleValue dispatches on it to one format method. Each
 * constructor calls the subclass's loadProperties first; the two with arguments then build the
 * SplicePoints for the element. Most statistics come in pairs, first and alternate, and a label
 * may show both separated by " | ".
 */
package gartevex.viewer.base.graphic.elements;

import java.awt.Point;
import java.awt.Rectangle;
import java.text.DecimalFormat;

import gartevex.common.config.Configuration;
import gartevex.viewer.base.graphic.GraphicException;

/**
 * Abstract base class for splice-based objects
 */
public abstract class SpliceElement extends ImageElement {

    /**
     * Label choices, each with an integer code used by forValue and a display name.
     */
    public enum LabelType {
        NONE(0, "None"), SI(1, "Log2 Ratio"), RPKM(2, "OPKM"), READS(3,
            "Reads"), PVALUE(4, "P-Value"), RATIO(5, "Ratio");

        int value_ = 0;

        String name_ = null;

        LabelType(int value, String name) {
            value_ = value;
            name_ = name;
        }

        /**
         * Find the enumeration value associated with the specified integer
         * 
         * @param value
         *            integer to translate
         * 
         * @return enumeration value
         */
        public static LabelType forValue(int value) {
            // Linear scan over all constants; an unknown code returns null rather than NONE.
            LabelType[] actions = values();
            for (LabelType action : actions) {
                if (action.value_ == value) {
                    return action;
                }
            }
            return null;
        }

        public int getValue() {
            return value_;
        }

        public String getName() {
            return name_;
        }

    }

    private static final long serialVersionUID = -793285954250686342L;

    protected static Configuration state_ = null;

    /**
     * Static, so one setting applies to every splice element; the initial NONE produces no label.
     */
    protected static LabelType labelType_ = LabelType.NONE;

    /**
     * Stays null when the no-argument constructor is used, in which case getSplicePoints throws.
     */
    private SplicePoints splicePoints_ = null;

    protected Double si_ = null;

    protected Double pvalue_ = null;

    protected Double ratio_ = null;

    protected Double rpkm1_ = null;

    protected Double rpkm2_ = null;

    protected Integer totalReads1_ = null;

    protected Integer totalReads2_ = null;

    protected Double avgReads1_ = null;

    protected Double avgReads2_ = null;

    /**
     * Selects whether formatReads shows the averaged read counts (true) or the totals (false).
     */
    protected boolean group_ = false;

    /**
     * Set the type of data label (if any) to display with signal
     * 
     * @param type
     *            Type of label to display
     */
    public static void showValue(LabelType type) {
        SpliceElement.labelType_ = type;
    }

    public static LabelType getVisibleValueType() {
        return SpliceElement.labelType_;
    }

    protected abstract void loadProperties() throws GraphicException;

    protected SpliceElement() throws GraphicException {
        // Called from the constructor, so a subclass override runs before that subclass's own
        // fields are initialised.
        loadProperties();
    }

    public SpliceElement(Rectangle rect) throws GraphicException {
        loadProperties();
        splicePoints_ = new SplicePoints(rect);
    }

    public SpliceElement(Point left, Point right) throws GraphicException {
        loadProperties();
        splicePoints_ = new SplicePoints(left, right);
    }

    /**
     * Retrieve the points for the signal
     * 
     * @return Signal splice points
     * 
     * @throws GraphicException
     */
    public SplicePoints getSplicePoints() throws GraphicException {
        if (splicePoints_ == null) {
            String msg = "Invalid splice point collection";
            logger_.error(msg);
            throw new GraphicException(msg);
        }
        return splicePoints_;
    }

    /**
     * Set the ratio associated with the signal
     * 
     * @param ratio
     *            Signal ratio
     */
    public void setRatio(Double ratio) {
        ratio_ = ratio;
    }

    public Double getRatio() {
        return ratio_;
    }

    /**
     * Set the splicing index associated with the signal
     * 
     * @param si
     *            Splicing index to use
     */
    public void setSi(Double si) {
        si_ = si;
    }

    public Double getSi() {
        return si_;
    }

    /**
     * Set the P-value associated with the object
     * 
     * @param pvalue
     *            P-value to use
     */
    public void setPValue(Double pvalue) {
        pvalue_ = pvalue;
    }

    public Double getPValue() {
        return pvalue_;
    }

    public void setRPKM(Double rpkm) {
        rpkm1_ = rpkm;
    }

    public Double getRPKM() {
        return rpkm1_;
    }

    public void setAltRPKM(Double rpkm) {
        rpkm2_ = rpkm;
    }

    public Double getAltRPKM() {
        return rpkm2_;
    }

    public void setTotalReads(Integer totalReads) {
        totalReads1_ = totalReads;
    }

    public void setAvgReads(Double totalReads) {
        avgReads1_ = totalReads;
    }

    public void setGroup(boolean group) {
        group_ = group;
    }

    public Integer getTotalReads() {
        return totalReads1_;
    }

    public Double getAvgReads() {
        return avgReads1_;
    }

    public void setAltTotalReads(Integer totalReads) {
        totalReads2_ = totalReads;
    }

    public void setAltAvgReads(Double totalReads) {
        avgReads2_ = totalReads;
    }

    public Integer getAltTotalReads() {
        return totalReads2_;
    }

    public Double getAltAvgReads() {
        return avgReads2_;
    }

    /**
     * Retrieves the value that is to be displayed
     * 
     * @return Formatted value as a string
     */
    protected String getFormattedVisibleValue() {
        String result = null;
        // NONE has no case, so it returns null, which drawText treats as no label; every other
        // type yields a string, possibly empty.
        switch (labelType_) {
            case SI:
                result = formatSI();
                break;
            case RPKM:
                result = formatRPKM();
                break;
            case READS:
                result = formatReads();
                break;
            case PVALUE:
                result = formatPValue();
                break;
            case RATIO:
                result = formatRatio();
                break;
        }
        return result;
    }

    public boolean isGroup() {
        return group_;
    }

    protected String formatSI() {
        DecimalFormat formatter = null;
        formatter = new DecimalFormat("0.0");

        // Null shows as "0"; otherwise one decimal, e.g. 1.26 gives "1.3" and -0.84 gives "-0.8".
        return (si_ == null) ? "0" : formatter.format(si_);
    }

    protected String formatPValue() {
        // The p-value is shown only when rpkm1_ is set and either it or a set rpkm2_ is non-zero,
        // otherwise an empty string; a null pvalue_ then shows as "0", else three decimals.
        if (rpkm1_ != null && (rpkm1_ != 0 || (rpkm2_ != null && rpkm2_ != 0))) {
            DecimalFormat formatter = null;
            formatter = new DecimalFormat("0.000");

            return (pvalue_ == null) ? "0" : formatter.format(pvalue_);
        } else {
            return "";
        }
    }

    protected String formatRPKM() {
        DecimalFormat formatter = null;
        String result = "";

        // Same gate as formatPValue: rpkm1_ must be set and either value non-zero, or the result
        // is an empty string.
        if (rpkm1_ != null && (!(rpkm1_ == 0) || (rpkm2_ != null && rpkm2_ != 0))) {

            if (rpkm1_ != null) {

                // Values above 9, or exactly zero, print as whole numbers and others with one
                // decimal; e.g. 12.6 and 3.44 give "13 | 3.4".
                if ((rpkm1_ > 9) || !(rpkm1_ != 0)) {
                    formatter = new DecimalFormat("0");
                } else {
                    formatter = new DecimalFormat("0.0");
                }

                result += formatter.format(rpkm1_);
            }

            if (rpkm2_ != null) {

                if ((rpkm2_ > 9) || !(rpkm2_ != 0)) {
                    formatter = new DecimalFormat("0");
                } else {
                    formatter = new DecimalFormat("0.0");
                }

                // The alternate value is appended after " | " only when it is set.
                result += " | " + formatter.format(rpkm2_);
            }

            return result;
        } else {
            return result;
        }

    }

    protected String formatReads() {

        String result = "";

        if (group_) {
            // Averages are shown only when at least one side is set and non-zero; otherwise the
            // result is an empty string.
            if ((avgReads1_ != null && avgReads1_ != 0 || (avgReads2_ != null && avgReads2_ != 0))) {
                String avgReads1Str = "";
                // A null average gives no text, zero gives "0", fractions below 1 give "<1" and
                // larger values are rounded; e.g. 0.4 and 7.5 give "<1 | 8".
                if (avgReads1_ == null) {
                    avgReads1Str = "";
                } else if (avgReads1_ == 0) {
                    avgReads1Str = "0";
                } else if (avgReads1_ < 1) {
                    avgReads1Str = "<1";
                } else {
                    avgReads1Str = "" + Math.round(avgReads1_);
                }

                result = avgReads1Str;

                String avgReads2Str = "";
                if (avgReads2_ == null) {
                    avgReads2Str = "";
                } else if (avgReads2_ == 0) {
                    avgReads2Str = "0";
                } else if (avgReads2_ < 1) {
                    avgReads2Str = "<1";
                } else {
                    avgReads2Str = "" + Math.round(avgReads2_);
                }

                // The separator is added only when the second average produced text.
                if (!avgReads2Str.equals("")) {
                    result += " | " + avgReads2Str;
                }
                return result;
            } else {
                return result;
            }
        } else {

            if ((totalReads1_ != null && totalReads1_ != 0) || (totalReads2_ != null && totalReads2_ != 0)) {
                // A missing first total prints "0" so the second can still follow, e.g. null and 5
                // give "0 | 5"; a missing second total leaves only the first.
                result = (totalReads1_ == null) ? "0" : totalReads1_.toString();

                if (totalReads2_ != null) {
                    result += " | " + totalReads2_.toString();
                }

                return result;
            } else {
                return result;
            }
        }

    }

    protected String formatRatio() {
        String result = "";
        // Four decimals, e.g. 0.5 gives "0.5000"; a null ratio gives an empty string.
        DecimalFormat formatter = new DecimalFormat("0.0000");

        if (ratio_ != null) {
            result = formatter.format(ratio_);
        }
        return result;
    }

}
