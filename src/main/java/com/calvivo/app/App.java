package com.calvivo.app; public class App {}
