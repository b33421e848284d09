package api.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommonOuterClassTest {
    @Test
    public void tokenSurvivesTheWire() throws Exception {
        CommonOuterClass.Common common = CommonOuterClass.Common.newBuilder().setToken("t-1").build();
        assertEquals("t-1", CommonOuterClass.Common.parseFrom(common.toByteArray()).getToken());
    }
}
