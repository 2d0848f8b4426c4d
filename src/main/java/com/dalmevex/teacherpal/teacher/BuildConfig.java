package com.dalmevex.teacherpal.teacher;

public final class BuildConfig {}
