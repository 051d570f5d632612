package com.quadetec.android.quadetec.data.ta;

/**
 * Tag names of the query/tadata reply: each result holds the symbol, its exchange code
 * (ident_code) and its type id; results are keyed by "symbol:ident_code".
 */
public class DataCache {
    public final String identCode = "ident_code";
    public final String symbol = "symbol";
    public final String typeID = "type_id";
}
