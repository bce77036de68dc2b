/*
 * Looks up where a number belongs without any network access. The number is normalised by removing
 * spaces and dashes and a leading +86. Mobile numbers are matched by their three-digit prefix
 * against fixed carrier lists, and numbers starting with 0 against a fixed area-code table.
 */
package com.gl.v100;

import android.content.Context;

/**
 * 号码归属: 固话按区号给出城市, 手机按号段给出运营商 (full 为真时加"中国"), 不能判断时为空.
 */
public class AreaCodeResolver {
    /**
     * Flat pairs of area code then city; the lookup steps by two and returns the city of the first
     * code that prefixes the number.
     */
    private static final String[] AREAS = {"010", "北京", "020", "广州", "021", "上海", "022", "天津", "023", "重庆",
            "024", "沈阳", "025", "南京", "027", "武汉", "028", "成都", "029", "西安", "0311", "石家庄", "0351", "太原",
            "0371", "郑州", "0431", "长春", "0451", "哈尔滨", "0531", "济南", "0532", "青岛", "0551", "合肥", "0571", "杭州",
            "0574", "宁波", "0591", "福州", "0592", "厦门", "0731", "长沙", "0755", "深圳", "0756", "珠海", "0769", "东莞",
            "0771", "南宁", "0791", "南昌", "0851", "贵阳", "0871", "昆明", "0898", "海口", "0931", "兰州", "0991", "乌鲁木齐"};

    public static String getLocation(String number, boolean full, Context context) {
        if (number == null) return "";
        String n = number.replaceAll("[\\s-]", "");
        if (n.startsWith("+86")) n = n.substring(3);
        // Example: "+86 138-0000-0000" becomes "13800000000" and matches here. carrier("138")
        // gives the first carrier label, and with full true the country prefix is added.
        if (n.matches("1[3-9]\\d{9}")) {
            String carrier = carrier(n.substring(0, 3));
            // An 11-digit mobile number whose prefix is in no list returns empty here; it never
            // falls through to the area-code search.
            return carrier.length() == 0 ? "" : (full ? "中国" : "") + carrier;
        }
        if (n.startsWith("0")) {
            for (int i = 0; i < AREAS.length; i += 2) {
                if (n.startsWith(AREAS[i])) return AREAS[i + 1];
            }
        }
        return "";
    }

    private static String carrier(String p) {
        // p is always three digits, so contains can only match a whole listed prefix and never a
        // piece spanning a space.
        if ("134 135 136 137 138 139 147 150 151 152 157 158 159 178 182 183 184 187 188 198".contains(p)) return "移动";
        if ("130 131 132 145 155 156 166 175 176 185 186".contains(p)) return "联通";
        if ("133 149 153 173 177 180 181 189 199".contains(p)) return "电信";
        return "";
    }
}
