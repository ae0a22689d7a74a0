package com.compaq.zso;

/** Stand-in (skeleton, to be completed): attachment kinds of AttachLayout. */
public interface AttachConst {
}
