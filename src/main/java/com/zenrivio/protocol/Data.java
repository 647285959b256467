/*
 * Four string slots whose meaning is set only by the insert that fills them; all are null until
 * set.
 */
package com.zenrivio.protocol;

/**
 * What a contact insert reports: data1 the raw contact (or contact) id, data2 the name, data3 the
 * first phone number, data4 the direction (receive).
 */
public class Data {
    /**
     * An id kept as text, such as "42", so readers parse it or compare it as a string.
     */
    private String data1;
    private String data2;
    private String data3;
    private String data4;

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }

    public void setData3(String data3) {
        this.data3 = data3;
    }

    public void setData4(String data4) {
        this.data4 = data4;
    }
}
