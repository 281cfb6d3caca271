/*
 * Describes a country or region by its calling code and a Chinese and an English name, and gives
 * the fixed list offered for phone invitations. getName chooses the name from a locale string. Two
 * entries are equal when their code and English name match. That pair is needed because a code
 * alone can repeat: "1" belongs to both United States and Canada. hashCode combines the same two
 * fields, so it agrees with equals in hash maps and sets.
 */
package com.cybezo.file.collab.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A country or region with its telephone calling code, named in Chinese and in English.
 */
public class CountryCode implements Serializable {
    /**
     * Instances travel as Serializable, for example in Intent extras; the fixed id keeps the
     * serialized form stable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Its code "86" is the one CollabInvitePresenter sends without a "+" prefix.
     */
    public static final CountryCode CHINA = new CountryCode("86", "中国", "China");

    /**
     * The countries and regions offered by the picker, China first.
     */
    public static final List<CountryCode> ALL = Collections.unmodifiableList(Arrays.asList(
            CHINA,
            new CountryCode("852", "中国香港", "Hong Kong, China"),
            new CountryCode("853", "中国澳门", "Macao, China"),
            new CountryCode("886", "中国台湾", "Taiwan, China"),
            new CountryCode("1", "美国", "United States"),
            new CountryCode("1", "加拿大", "Canada"),
            new CountryCode("44", "英国", "United Kingdom"),
            new CountryCode("33", "法国", "France"),
            new CountryCode("49", "德国", "Germany"),
            new CountryCode("39", "意大利", "Italy"),
            new CountryCode("34", "西班牙", "Spain"),
            new CountryCode("31", "荷兰", "Netherlands"),
            new CountryCode("41", "瑞士", "Switzerland"),
            new CountryCode("46", "瑞典", "Sweden"),
            new CountryCode("7", "俄罗斯", "Russia"),
            new CountryCode("81", "日本", "Japan"),
            new CountryCode("82", "韩国", "South Korea"),
            new CountryCode("65", "新加坡", "Singapore"),
            new CountryCode("60", "马来西亚", "Malaysia"),
            new CountryCode("66", "泰国", "Thailand"),
            new CountryCode("84", "越南", "Vietnam"),
            new CountryCode("62", "印度尼西亚", "Indonesia"),
            new CountryCode("63", "菲律宾", "Philippines"),
            new CountryCode("91", "印度", "India"),
            new CountryCode("971", "阿拉伯联合酋长国", "United Arab Emirates"),
            new CountryCode("61", "澳大利亚", "Australia"),
            new CountryCode("64", "新西兰", "New Zealand"),
            new CountryCode("55", "巴西", "Brazil"),
            new CountryCode("52", "墨西哥", "Mexico"),
            new CountryCode("27", "南非", "South Africa")
    ));

    /**
     * The calling code without "+", e.g. "86".
     */
    public final String code;
    private final String chineseName;
    private final String englishName;

    public CountryCode(String code, String chineseName, String englishName) {
        this.code = code;
        this.chineseName = chineseName;
        this.englishName = englishName;
    }

    public String getCode() {
        return code;
    }

    /**
     * The name for locale, given as SettingProvider.localeToString makes it ("zh-CN", "en"):
     * Chinese for any "zh" locale, else English.
     */
    public String getName(String locale) {
        // "zh-CN" or "zh" gives the Chinese name, while "en", any other value and null give the
        // English one.
        return locale != null && locale.startsWith("zh") ? chineseName : englishName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CountryCode)) return false;
        CountryCode other = (CountryCode) o;
        // The Chinese name is left out, so two entries with the same code and English name count
        // as equal. For example, CHINA equals a new CountryCode("86", "", "China").
        return code.equals(other.code) && englishName.equals(other.englishName);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals; ("1", "Canada") and ("1", "United States") hash
        // differently even though their codes match.
        return code.hashCode() * 31 + englishName.hashCode();
    }
}
