package com.cytador.hardwarestats;

public final class R {

    private R() {
    }
}
