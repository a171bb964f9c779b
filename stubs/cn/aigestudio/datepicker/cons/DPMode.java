/*
 * Stand-in for the AigeStudio DatePicker's DPMode (cn.aigestudio.datepicker), which no registry
 * serves: SINGLE picks one day per tap.
 */
package cn.aigestudio.datepicker.cons;

public enum DPMode {
    SINGLE
}
