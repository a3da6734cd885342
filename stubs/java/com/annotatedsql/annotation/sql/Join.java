// Stand-in for the AnnotatedSQL annotation (read by its code generator; FishSchema, FishProvider
// and Projections are the generated code).
package com.annotatedsql.annotation.sql;

public @interface Join {
    enum Type { LEFT }

    Type type();

    String joinTable();

    String joinColumn();

    String onTableAlias();

    String onColumn();
}
