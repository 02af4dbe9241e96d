/*
 * Inlocuitor pentru biblioteca gson-rmi (nu e servita de niciun registru): marcheaza metodele
 * care pot fi apelate de la distanta prin GSONEntity.
 */
package com.google.code.gsonrmi.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RMI {
}
