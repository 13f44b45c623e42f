/*
 * Orders labels for sorting. A label counts as numeric when one of its lines starts with a digit
 * and holds only letters, digits, hyphens, spaces and commas. Numeric labels sort before all
 * others and compare by the number formed from their digits. Two non-numeric labels compare by
 * length.
 */
package app.sortable;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SortableLabel implements Comparable {
    public String label;
    public String description;

    @Override
    public int compareTo(Object o) {
        SortableLabel other = (SortableLabel) o;
        int n1, n2;
        Pattern pattern = Pattern.compile("^[0-9][A-Za-z0-9-\\s,]*$", Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(other.label);
        boolean thisNumeric = pattern.matcher(label).find();
        boolean otherNumeric = matcher.find();
        // Example: "9 km" against "10 km" compares 9 with 10 and returns a negative value.
        if(thisNumeric && otherNumeric) {
            //Numeric values
            return new BigInteger(label.replaceAll("\\D+", ""))
                    .compareTo(new BigInteger(other.label.replaceAll("\\D+", "")));
        } else if(thisNumeric != otherNumeric) {
            return thisNumeric ? -1 : 1;
        } else {
            n1 = label.length();
            n2 = other.label.length();
        }
        return n1 - n2;
    }

    @Override
    public String toString() {
        return label;
    }
}
