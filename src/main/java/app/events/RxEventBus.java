package app.events; public class RxEventBus {}
