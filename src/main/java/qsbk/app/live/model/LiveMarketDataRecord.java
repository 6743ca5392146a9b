/*
 * Serializable market data record made only of short-named public fields, with no behaviour of its
 * own.
 */
package qsbk.app.live.model;

import java.io.Serializable;

public class LiveMarketDataRecord implements Serializable{
    public String n;
    public String t;
    public String d;
    public String c;
    public int p;
    public long m;
    public long i;
    public int o;
}
