package com.branoro.json;

import java.io.Serializable;

/**
 * Answer of "start self-check": {"errCode":..,"errMsg":..,"result":{"checkNum":"12","normNum":"11"}},
 * the number of items checked and how many of them are normal (decimal strings).
 */
public class CheckBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public Result result;

    public static class Result implements Serializable {

        private static final long serialVersionUID = 1L;

        public String checkNum;
        public String normNum;
    }
}
