package com.app.hubert.guide.model;

/** Stand-in for NewbieGuide's highlight shape (see {@link com.app.hubert.guide.NewbieGuide}). */
public interface HighLight {
    enum Shape {
        CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE
    }
}
