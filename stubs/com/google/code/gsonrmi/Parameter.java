/*
 * Inlocuitor pentru biblioteca gson-rmi: tine o valoare (rezultatul unui apel la distanta).
 */
package com.google.code.gsonrmi;

public class Parameter {

    public Object value;

    public Parameter(Object value) {
        this.value = value;
    }
}
