package cn.obvifen.sdk.common.utils;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SignUtilsTest {

    @Test
    public void signsTheSortedSentFieldsWithTheKey() {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("c", null);
        // md5 of "a=1&b=2K": sorted, the null field left out, the key appended
        assertEquals("c3ade36f19be6d39bae19ed4e8673071", SignUtils.sign(params, "K"));
        // hashPassword gives the same lowercase MD5 hex as md5Hex.
        assertEquals("9098b617171e5464c43a69093fed6963", SignUtils.hashPassword("abc"));
    }
}
