package com.zalrovo.shijingshan.entity.response;

/**
 * Answer of the reverse-geocoding call: status 0 means result holds the address.
 */
public class BaiduAddressRsp {
    int status;
    Result result;

    public int getStatus() {
        return status;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        String formatted_address;

        public String getFormatted_address() {
            return formatted_address;
        }
    }
}
