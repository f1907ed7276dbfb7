package com.valleto.classes.valleto.fragment.download;

/**
 * The course teacher's page, a web page whose URL and title come from the fragment arguments.
 */
public class CourseTeacherFragment extends WebViewFragment {
}
