// Stand-in for the AnnotatedSQL projections annotation (read by its code generator; Projections is
// the generated code).
package com.hamsterksu.asql.projections;

public @interface Projection {
}
