/*
 * A city record that can be sorted by the pinyin spelling of its name. parsePinyin builds the
 * spelling from cityName, and compareTo orders cities by it. parsePinyin must therefore run on
 * every city before sorting, or compareTo meets a null pinyin and throws.
 */
package com.bm.xiaoyuan.bean;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class City implements Comparable<City> {

    /**
     * cityId : CITY0000000001
     * cityName : 成都市
     * fkProId : PROVINCE0000000001
     */

    private String cityId;
    private String cityName;
    private String fkProId;
    private int universityId;
    private String mUniversityName;
    /**
     * pinyin is not in the JSON; parsePinyin() makes it from cityName, in capitals.
     */
    private String pinyin;

    public void parsePinyin() {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        // cityName must be set, since a null name throws here; an empty name gives an empty
        // spelling.
        for (char c : cityName.toCharArray()) {
            String[] array = null;
            try {
                // Only the first reading of each character is used, so a character with several
                // readings always sorts by its first.
                array = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // When this exception is thrown, array stays null and the character goes to the
                // else branch.
                e.printStackTrace();
            }
            if (array != null && array.length > 0) {
                sb.append(array[0]);
            } else {
                // Characters without a reading, such as letters or digits, are kept in upper case,
                // so "a1" adds "A1".
                sb.append(Character.toUpperCase(c));
            }
        }
        pinyin = sb.toString();
    }

    @Override
    public int compareTo(City another) {
        return pinyin.compareTo(another.pinyin);
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getFkProId() {
        return fkProId;
    }

    public void setFkProId(String fkProId) {
        this.fkProId = fkProId;
    }

    public int getUniversityId() {
        return universityId;
    }

    public void setUniversityId(int universityId) {
        this.universityId = universityId;
    }

    public String getmUniversityName() {
        return mUniversityName;
    }

    public void setmUniversityName(String mUniversityName) {
        this.mUniversityName = mUniversityName;
    }
}
