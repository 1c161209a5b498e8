/*
 * Readings are XML-serializable and share one Random for their generated values.
 */
package com.norritec.d7.soa.test;

import java.util.Random;

public interface Reading extends XMLSerializable {
    Random RANDOM = new Random();
}
