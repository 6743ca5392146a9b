/*
 * Serializable payment record holding only short-named public fields.
 */
package qsbk.app.live.model;

import java.io.Serializable;

public class LiveMarketPayRecord implements Serializable{
    public long p;
    public long n;
    public int m;
    public String de;
    public int d;
}
