package model;

public enum Step {
    ONBOARDING_STEP, SUCCESS_STEP
}
