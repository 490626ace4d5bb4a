package com.zalrerix.map.view.map.bean;

/**
 * 一条预约，SweepAppointmentList.value 的元素
 */
public class SweepAppointment {
}
