/*
 * Declares lookups over a group of annotations: find one by type, test for one or several, and
 * count them.
 */
package support;

import java.lang.annotation.Annotation;

public interface AnnotationLookup {
    <A extends Annotation> A findAnnotation(Class<A> anno);

    boolean isAnnotated(Class<?> anno);

    boolean hasAnnotations(Class<? extends Annotation>[] anns);

    int size();
}
