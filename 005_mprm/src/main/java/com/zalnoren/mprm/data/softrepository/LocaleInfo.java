package com.zalnoren.mprm.data.softrepository;

import com.zalnoren.mprm.util.externalizable.StringStreamer;
import com.zalnoren.util.io.Externalizable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(namespace="softrepository.data.mprm.zalnoren.com")
@XmlRootElement(namespace="softrepository.data.mprm.zalnoren.com")
public class LocaleInfo implements Externalizable {
    public String language;

    public String country;

    public String variant;

    public LocaleInfo() {
        // The no-arg constructor starts from the JVM default locale. readObject then overwrites
        // all three fields.
        this(Locale.getDefault());
    }

    /**
    * Constructs an object from the string representation of a locale.
    * The string representation of a locale is language_country_variant
    * (i.e. "en_US_POSIX").
    */
    public LocaleInfo(String locale) {
        // Checking out a trivial case
        if ((locale == null) || (locale.trim().length() == 0)) {
           // A null or blank string falls back to the default locale instead of failing.
           Locale defLocale = Locale.getDefault();
           language = defLocale.getLanguage();
           country = defLocale.getCountry();
           variant = defLocale.getVariant();
           return;
        }
        // Getting ready to parse.
        int index = locale.indexOf('_');
        // Examples: "en_US_POSIX" gives en, US, POSIX. "en_US" gives en, US and a null variant.
        // "en" takes the else branch and leaves country and variant null. "en_" gives country "".
        if (index != -1) {
            // Getting locale's language
            language = locale.substring(0, index);
            if (index < locale.length()) {
                // Getting locale's country - smth. not compulsory.
                int index1 = locale.indexOf('_', index + 1);
                if (index1 != -1) {
                    country = locale.substring(index+1, index1);
                    if (index1 < locale.length()) {
                      // Getting locale's variant - also not compulsory.
                      variant = locale.substring(index1+1);
                    }
                } else {
                    // There are no other locale representation
                    // parts after country.
                    country = locale.substring(index+1);
                }
            } // end [if(index < locale.length())]
        } else {
            // This is not an Locale string representation.
            // Considered to be a case of locale that is coded like a language.
            language = locale;
        }
    }

    /**
     * Construct a Locale instance from a java.util.Locale instance
     *
     * @param locale
     *            the java.util.Locale to be converted
     * @throws IllegalArgumentException in case of wrong parameters
     */
    public LocaleInfo(Locale locale) throws IllegalArgumentException {
        // Unlike the string form, a null Locale is rejected rather than replaced by the default.
        if (locale == null) throw new IllegalArgumentException("Empty locale");
        language = locale.getLanguage();
        country = locale.getCountry();
        variant = locale.getVariant();
    }

    /**
     * Construct a Locale instance from a set of constants
     *
     * @param language a planned language value
     * @param country a planned country value
     * @param variant a planned variation value
     * @throws IllegalArgumentException in case of wrong parameters
     */
    public LocaleInfo(String language, String country, String variant)
                             throws IllegalArgumentException {
        // Only all-empty input is rejected, so any one or two of the three may still be null.
        if (isEmpty(language) && isEmpty(country) && isEmpty(variant))
            throw new IllegalArgumentException("Empty arguments");
        this.language = language;
        this.country = country;
        this.variant = variant;
    }

    public Locale getLocale() {
        // Locale's constructors reject null arguments. language must therefore be non-null, and
        // country must be non-null whenever variant is set.
        if (variant != null) return new Locale(language, country, variant);
        if (country != null) return new Locale(language, country);
        return new Locale(language, "", "");
    }

    public void writeObject(OutputStream out) throws Exception {
        DataOutputStream dout = out instanceof DataOutputStream
                                ? (DataOutputStream) out
                                : new DataOutputStream(out);
        // Three nullable strings in a fixed order. LocaleDictionaryInfo writes each of its keys
        // this way.
        StringStreamer.writeString(dout, language);
        StringStreamer.writeString(dout, country);
        StringStreamer.writeString(dout, variant);
    }

    public void readObject(InputStream in) throws Exception {
        DataInputStream din = in instanceof DataInputStream
                              ? (DataInputStream) in
                              : new DataInputStream(in);
        language = StringStreamer.readString(din);
        country = StringStreamer.readString(din);
        variant = StringStreamer.readString(din);
    }

    public boolean equals(Object o) {
        if (o instanceof LocaleInfo) {
            LocaleInfo locale = (LocaleInfo) o;
            // Compares field by field, where null matches only null.
            return str(locale.country, country) &&
                   str(locale.language, language) &&
                   str(locale.variant, variant);
        }
        return false;
    }

    private boolean str(String str1, String str2) {
        return (str1 == null)?(str2 == null):str1.equals(str2);
    }

    public int hashCode() {
        // A null field contributes -1 and "" contributes 0. Equal objects still get equal hash
        // codes.
        return (language == null?-1:language.hashCode()) ^
               (country  == null?-1:country.hashCode()) ^
               (variant  == null?-1:variant.hashCode());
    }

    private boolean isEmpty(String str) {
        return (str == null) || (str.length() == 0);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer( 512 );
        // Null and "" both print as nothing, so the text loses that difference. Language "en"
        // alone prints "en__", which the string constructor parses back with country "" and
        // variant "".
        sb.append( language == null ? "" : language).append('_')
          .append( country == null ? "" : country).append('_')
          .append( variant == null ? "" : variant);
        return sb.toString();
    }
}
