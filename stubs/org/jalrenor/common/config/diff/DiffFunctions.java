/*
 * Stand-in for the maker's configuration library (not served by any registry): field by field
 * differences of two configurations, descending into nested objects, each named by its dotted
 * field path.
 */
package org.jalrenor.common.config.diff;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.builder.DiffBuilder;
import org.apache.commons.lang3.builder.DiffResult;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.commons.lang3.reflect.FieldUtils;

public class DiffFunctions {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> DiffResult<T> diffFor(Class<T> clazz, T left, T right) {
        DiffBuilder<T> builder = new DiffBuilder<>(left, right, ToStringStyle.SHORT_PREFIX_STYLE);
        for (Field field : FieldUtils.getAllFieldsList(clazz)) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            Object leftValue = read(field, left);
            Object rightValue = read(field, right);
            if (isNested(leftValue, rightValue)) {
                builder.append(field.getName(), (DiffResult) diffFor((Class) leftValue.getClass(), leftValue, rightValue));
            } else {
                builder.append(field.getName(), leftValue, rightValue);
            }
        }
        return builder.build();
    }

    private static boolean isNested(Object leftValue, Object rightValue) {
        if (leftValue == null || rightValue == null || leftValue.getClass() != rightValue.getClass()) {
            return false;
        }
        Class<?> type = leftValue.getClass();
        return !ClassUtils.isPrimitiveOrWrapper(type) && !type.isEnum() && !type.isArray()
                && !type.getName().startsWith("java.");
    }

    private static Object read(Field field, Object target) {
        try {
            return FieldUtils.readField(field, target, true);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read field " + field, e);
        }
    }
}
