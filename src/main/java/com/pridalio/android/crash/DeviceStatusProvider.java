package com.pridalio.android.crash;

/**
 * 디버깅에 필요한 디바이스 정보 제공을 위한 Interface
 */
public interface DeviceStatusProvider {
    /**
     * 디바이스 런타임 메모리 상태를 제공한다.
     *
     * @return 런타임 메모리 상태
     */
    String getRuntimeMemory();

    /**
     * 디바이스 사용 가능 메모리 상태를 제공한다.
     *
     * @return 사용 가능 메모리 상태
     */
    String getMemoryInfo();

    /**
     * 디바이스 사용 가능 메모리 상태를 더 자세히 제공한다.
     *
     * @return 사용 가능 메모리 상태(자세히)
     */
    String getDebugMemoryInfo();

    /**
     * 디스크 정보(용량, 가용량)를 제공한다.
     *
     * @return 디스크 정보(용량, 가용량)
     */
    String getDiskInfo();

    /**
     * 디스플레이 설정 정보를 제공한다.
     *
     * @return 디스플레이 설정 정보
     */
    String getDisplayInfo();
}
