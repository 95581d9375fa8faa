// Stand-in for the IM SDK's custom element: app-defined bytes, a description and extra bytes.
package com.tencent.imsdk;

public class TIMCustomElem extends TIMElem {
    private byte[] data = new byte[0];
    private byte[] ext = new byte[0];
    private String desc = "";

    public byte[] getData() { return data; }

    public void setData(byte[] data) { this.data = data; }

    public byte[] getExt() { return ext; }

    public void setExt(byte[] ext) { this.ext = ext; }

    public String getDesc() { return desc; }

    public void setDesc(String desc) { this.desc = desc; }

    @Override public TIMElemType getType() { return TIMElemType.Custom; }
}
