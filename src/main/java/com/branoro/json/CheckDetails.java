package com.branoro.json;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the self-check details query: {"errCode":..,"errMsg":..,"result":[{"name":..,"status":"1"},..]},
 * one entry per checked item; status "1" means normal.
 */
public class CheckDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<DetailsInner> result;

    public static class DetailsInner implements Serializable {

        private static final long serialVersionUID = 1L;

        public String name;
        public String status;
    }
}
