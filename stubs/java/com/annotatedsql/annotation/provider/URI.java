// Stand-in for the AnnotatedSQL annotation (read by its code generator; FishSchema, FishProvider
// and Projections are the generated code).
package com.annotatedsql.annotation.provider;

public @interface URI {
    enum Type { DIR, ITEM }

    Type type() default Type.DIR;

    String column() default "";

    boolean onlyQuery() default false;

    String altNotify() default "";
}
