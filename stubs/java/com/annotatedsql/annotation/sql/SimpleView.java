// Stand-in for the AnnotatedSQL annotation (read by its code generator; FishSchema, FishProvider
// and Projections are the generated code).
package com.annotatedsql.annotation.sql;

public @interface SimpleView {
    String value();
}
